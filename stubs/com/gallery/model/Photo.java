// Stand-in for com.gallery.model.Photo of the photo grid picker library.
package com.gallery.model;

public class Photo {
    private int id;
    private int itemType;
    private String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Photos are equal by id, so a copy equals the grid's own object.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Photo && ((Photo) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
