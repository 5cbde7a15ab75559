/*
 * Maps an XML response to its list of vote entries. strict=false lets elements that are not mapped
 * here pass without error.
 */
package lv.gka.realrosewallpapers.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class VoteData {
    /**
     * Each vote element found under data/votes becomes one VoteItem.
     */
    @ElementList(inline = true, name = "vote")
    @Path("data/votes")
    private List<VoteItem> voteList;

    public List<VoteItem> getVoteList() {
        return voteList;
    }
}
