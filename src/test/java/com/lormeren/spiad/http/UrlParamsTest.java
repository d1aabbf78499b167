/*
 * Checks UrlParams.toString: pairs are joined with & in insertion order, names and values are
 * form-encoded as UTF-8, and null values are left out.
 */
package com.lormeren.spiad.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlParamsTest {

    @Test
    public void joinsParamsInOrderFormEncoded() {
        UrlParams params = new UrlParams();
        params.addParam("game_id", "33");
        params.addParam("purchase Token", "a&b=c d/é");

        // A space becomes +, and é becomes its two UTF-8 bytes %C3%A9.
        assertEquals("game_id=33&purchase+Token=a%26b%3Dc+d%2F%C3%A9", params.toString());
    }

    @Test
    public void leavesOutParamsWithoutValue() {
        UrlParams params = new UrlParams();
        params.addParam("orderId", null);
        params.addParam("productId", "coins_100");

        assertEquals("productId=coins_100", params.toString());
    }
}
