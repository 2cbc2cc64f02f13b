/*
 * Plain holder read by NamesAdapter: getName drives filtering and display, and getId gives the
 * list item id. Values are stored as given with no checks, and arabicname, barcode and imagePath
 * stay null until set.
 */
package com.dortaro.model;

/**
 * An item as sold from the menu. sellingPrice is kept as text; callers parse it with
 * Double.parseDouble. colorId is the item's KOT printer id.
 */
public class ProductModel {

    private int id;
    private String name;
    private String arabicname;
    private String barcode;
    /**
     * Kept as text. A null value makes Double.parseDouble throw NullPointerException, and a
     * non-numeric one throws NumberFormatException. Example: "12.50" parses to 12.5.
     */
    private String sellingPrice;
    private int colorId;
    private int categoryId;
    private String imagePath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArabicname() {
        return arabicname;
    }

    public void setArabicname(String arabicname) {
        this.arabicname = arabicname;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(String sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
