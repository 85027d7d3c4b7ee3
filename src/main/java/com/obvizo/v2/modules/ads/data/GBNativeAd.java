package com.obvizo.v2.modules.ads.data;

/** A native ad, named by AdsHandlerListener; native ads are not part of this project. */
public class GBNativeAd {
}
