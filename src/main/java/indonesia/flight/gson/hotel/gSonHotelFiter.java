/*
 * Holds the hotel filter settings as plain fields with getters and setters: five star-rating
 * flags, five facility flags and a price range. It has no logic of its own. A new instance starts
 * with every flag false and both price indices at 0.
 */
package indonesia.flight.gson.hotel;

/**
 * The hotel filter the user last applied, kept in the session as JSON. minprice and maxprice hold
 * tick indices of the price bar, not prices.
 */
public class gSonHotelFiter {

    private boolean star1, star2, star3, star4, star5;
    private boolean ac, parking, pool, wifi, breakfast;
    /**
     * Both start at 0, and the setters store whatever value they are given.
     */
    private int minprice, maxprice;

    /**
     * The boolean getters use the get prefix, and each pair matches its field name exactly, from
     * star1 through star5.
     */
    public boolean getStar1() { return star1; }
    public void setStar1(boolean star1) { this.star1 = star1; }
    public boolean getStar2() { return star2; }
    public void setStar2(boolean star2) { this.star2 = star2; }
    public boolean getStar3() { return star3; }
    public void setStar3(boolean star3) { this.star3 = star3; }
    public boolean getStar4() { return star4; }
    public void setStar4(boolean star4) { this.star4 = star4; }
    public boolean getStar5() { return star5; }
    public void setStar5(boolean star5) { this.star5 = star5; }

    public boolean getAc() { return ac; }
    public void setAc(boolean ac) { this.ac = ac; }
    public boolean getParking() { return parking; }
    public void setParking(boolean parking) { this.parking = parking; }
    public boolean getPool() { return pool; }
    public void setPool(boolean pool) { this.pool = pool; }
    public boolean getWifi() { return wifi; }
    public void setWifi(boolean wifi) { this.wifi = wifi; }
    public boolean getBreakfast() { return breakfast; }
    public void setBreakfast(boolean breakfast) { this.breakfast = breakfast; }

    public int getMinprice() { return minprice; }
    public void setMinprice(int minprice) { this.minprice = minprice; }
    public int getMaxprice() { return maxprice; }
    public void setMaxprice(int maxprice) { this.maxprice = maxprice; }
}
