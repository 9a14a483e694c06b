// Stand-in for GalleryFinal (cn.finalteam.galleryfinal), a picture picker not served by Maven
// Central: one picked picture.
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {

    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
