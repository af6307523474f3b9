package app.raldelin.io.chatui;

public class ChatBKgndReSource {
    /**
     * This array and bkgndRealSource hold 15 entries each. If entries are meant to pair by
     * position, edit both arrays at the same index.
     */
    public static int[] bkgndSource = {
            2131230977,
            2131230971,
            2131230974,
            2131230954,
            2131230956,
            2131230958,
            2131230960,
            2131230962,
            2131230964,
            2131230966,
            2131230968,
            2131230970,
            2131230949,
            2131230951,
            2131230953
    };

    public static int[] bkgndRealSource = {
            2131230978,
            2131230972,
            2131230975,
            2131230947,
            2131230955,
            2131230957,
            2131230959,
            2131230961,
            2131230963,
            2131230965,
            2131230967,
            2131230969,
            2131230948,
            2131230950,
            2131230952
    };
}
