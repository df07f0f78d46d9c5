package com.sand.qzf.paytypesdk.base;
public interface CallBack { void onError(String a, String b, String c); void onFinish(String s); void onSuccess(String s); }
