/*
 * Holds one item's id and root group id together with the id pairs of the items before and after
 * it.
 */
package kd.tdc.tjga.business.domain.dto;

public class CapItemDto {

    public String itemId;

    public String rootGroupId;

    public String prevItemId;

    public String prevRootGroupId;

    public String nextItemId;

    public String nextRootGroupId;

    /**
     * Sets only the item's own ids; the prev and next pairs stay null until setPrev or setNext is
     * called.
     */
    public CapItemDto( String itemId, String rootGroupId ){
        this.itemId = itemId;
        this.rootGroupId = rootGroupId;
    }

    public void setPrev( String prevItemId, String prevRootGroupId ){
        this.prevItemId = prevItemId;
        this.prevRootGroupId = prevRootGroupId;
    }

    public void setNext( String nextItemId, String nextRootGroupId ){
        this.nextItemId = nextItemId;
        this.nextRootGroupId = nextRootGroupId;
    }
}
