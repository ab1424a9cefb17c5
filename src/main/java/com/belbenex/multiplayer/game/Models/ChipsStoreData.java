/*
 * Holds one chip-store entry as plain mutable fields with getters and setters: a SKU id, a numeric
 * price and a separate display price string, a chip count and a free-chip count, and a watch-video
 * flag.
 */
package com.belbenex.multiplayer.game.Models;

public class ChipsStoreData {

    /**
     * Price is kept as a float while priceStr carries the text to show; nothing here keeps the two
     * in step.
     */
    private float price;
    private String skuId;
    private long chips;
    private long freeChips;
    private String priceStr;
    private boolean isWatchVideo;


    public boolean isWatchVideo() {
        return isWatchVideo;
    }

    public void setWatchVideo(boolean watchVideo) {
        isWatchVideo = watchVideo;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public long getFreeChips() {
        return freeChips;
    }

    public void setFreeChips(long freeChips) {
        this.freeChips = freeChips;
    }

    public long getChips() {
        return chips;
    }

    public void setChips(long chips) {
        this.chips = chips;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
