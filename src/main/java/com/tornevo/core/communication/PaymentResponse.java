package com.tornevo.core.communication;

/**
 * The backend's acknowledgement of a purchase, lead or demo request; callers read only its HTTP status.
 */
public class PaymentResponse {

    private String message;
}
