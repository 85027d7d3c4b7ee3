package com.obvizo.v2.modules.ads.data;

/** A provider's native ad, named by AdsHandlerListener; native ads are not part of this project. */
public abstract class AbsNativeAdsInfo<T> {
}
