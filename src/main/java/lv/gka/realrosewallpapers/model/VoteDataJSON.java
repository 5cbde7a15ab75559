/*
 * Read-only holder that Gson fills from a vote reply; it has no setters.
 */
package lv.gka.realrosewallpapers.model;

/**
 * A vote as the server's JSON gives it. action is "insert" for a first vote and "update" for a
 * changed one.
 */
public class VoteDataJSON {

    private String item_id;
    /**
     * Kept as a String, exactly as Gson reads it, not as a number.
     */
    private String score;
    private String action;

    public String getItem_id() {
        return item_id;
    }

    public String getScore() {
        return score;
    }

    public String getAction() {
        return action;
    }
}
