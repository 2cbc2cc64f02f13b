/*
 * Plain holder with no id field: getters and setters only, with no checks. categoryId refers to a
 * category's id. Prices are doubles here, while ProductModel keeps the selling price as text.
 * barcode and imgpath stay null until set.
 */
package com.dortaro.model;

/**
 * A row of PItemMaster as edited in the item master; colorid holds the item's KOT printer id
 * (PPrinter.printerId).
 */
public class PItemMaster {

    private String name;
    private String shortname;
    private int categoryId;
    private int colorid;
    private double costprice;
    private double sellingprice;
    private String barcode;
    private String imgpath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getColorid() {
        return colorid;
    }

    public void setColorid(int colorid) {
        this.colorid = colorid;
    }

    public double getCostprice() {
        return costprice;
    }

    public void setCostprice(double costprice) {
        this.costprice = costprice;
    }

    public double getSellingprice() {
        return sellingprice;
    }

    public void setSellingprice(double sellingprice) {
        this.sellingprice = sellingprice;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }
}
