/*
 * Checks that StoreItemsNameConverter.getFirebaseName strips the package-style product-id prefix,
 * so only coins_100 remains.
 */
package com.lormeren.analytics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreItemsNameConverterTest {

    @Test
    public void dropsTheProductIdPrefix() {
        assertEquals("coins_100",
                new StoreItemsNameConverter().getFirebaseName("com.lormeren.buracoiap.android.coins_100"));
    }
}
