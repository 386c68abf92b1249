package com.dralato.release.service;

/**
 * Holds {@link OrderGenerateListener}: result of a payment; success carries the game's order id, failure a message.
 */
public class OrderGenerateService {

    public interface OrderGenerateListener {
        void onSuccess(String orderId);

        void onFail(String msg);
    }
}
