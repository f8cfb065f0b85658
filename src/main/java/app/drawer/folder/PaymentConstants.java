/*
 * Holds purchase status codes in one shared array that callers read by fixed index rather than by
 * name.
 */
package app.drawer.folder;

/**
 * Purchase status codes: [3] not paid, [4] paid (the pro check value), [8] the code the validation server
 * answers for a valid receipt. The other slots are unused.
 */
public final class PaymentConstants {
    public static final int[] PAYMENT_STATUS = {0, 0, 0, 0, 57895187, 0, 0, 0, 1};
}
