package com.zenlaren.lightscreen.inapppurchase;

// What the store returned for a bought item: its purchase data (JSON) and signature
public class Purchase {
    public final String originalJson;
    public final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }
}
