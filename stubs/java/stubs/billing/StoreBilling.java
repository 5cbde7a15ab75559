package stubs.billing;

/**
 * Stand-in for the app store's billing service: no store is reached, and every purchase answers
 * unpaid. Only a test's own call to answerPaid makes it answer paid.
 */
public final class StoreBilling {

    private static boolean sAnswerPaid = false;

    private StoreBilling() {
    }

    /**
     * For tests only.
     */
    public static void answerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    /**
     * Asks the store to sell the product; true when the store answers paid.
     */
    public static boolean purchase(String productId) {
        // productId is ignored, so every product gets the same answer.
        return sAnswerPaid;
    }

    /**
     * Whether the store says the product is bought.
     */
    public static boolean isPurchased(String productId) {
        return sAnswerPaid;
    }
}
