/*
 * Declares an empty public class with no fields or methods.
 */
package com.cydelor.share.module.platform;

public class SharePlatforms {
}
