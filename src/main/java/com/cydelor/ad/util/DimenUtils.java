package com.cydelor.ad.util;

import com.melnetor.util.DensityUtil;

/**
 * The ad SDK's name for DensityUtil.
 */
public class DimenUtils extends DensityUtil {
}
