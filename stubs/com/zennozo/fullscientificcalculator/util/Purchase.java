// Plain stand-in for the in-app billing helper's purchase record: only the product id.
package com.zennozo.fullscientificcalculator.util;

/**
 * A purchased product.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
