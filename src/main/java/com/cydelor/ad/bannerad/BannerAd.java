/*
 * Empty abstract Ad2 type for banner implementations, visible only within this package.
 */
package com.cydelor.ad.bannerad;

import com.cydelor.ad.Ad2;

abstract  class BannerAd implements Ad2 {
}
