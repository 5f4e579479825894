/*
 * Holds one level's price, open flag, prize and image string. The constructor sets all four, and
 * each value has its own getter and setter, so an instance can be changed in place after it is
 * built.
 */
package tv3.jadval.model;

public class LevelObject {
    private String price;
    /**
     * This is a boxed Boolean, so it can hold null, and isopen returns whatever is stored without
     * a default.
     */
    private Boolean open;
    private String prize;
    private String img;

    public LevelObject(String price, Boolean open, String prize, String img) {
        this.price = price;
        this.open = open;
        this.prize = prize;
        this.img = img;
    }


    public void setprice(String price) {
        this.price = price;
    }


    public void setopen(Boolean open) {
        this.open = open;
    }


    public void setPrize(String prize) {
        this.prize = prize;
    }

    public void setImg(String url) {
        this.img = url;
    }


    public String getprice() {
        return price;
    }


    public Boolean isopen() {
        return open;
    }


    public String getPrize() {
        return prize;
    }


    public String getImg() {
        return img;
    }

}
