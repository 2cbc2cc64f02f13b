package com.dortaro.model;

/**
 * A row of PCategoryMaster; showinmenu is 1 when the category is shown on the order screen.
 */
public class CategoryModel {

    private int id;
    private String name;
    private String code;
    private int showinmenu;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getShowinmenu() {
        return showinmenu;
    }

    public void setShowinmenu(int showinmenu) {
        this.showinmenu = showinmenu;
    }
}
