/*
 * Form file for an image upload whose content type comes from the file's leading bytes rather than
 * its name. The constructor accepts only JPEG, GIF and PNG, sets contentType, and appends a
 * matching extension to the file name when the path has no dot. The static getImageType overloads
 * chain from path to stream to byte array.
 */
package com.ixtanix.core.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageItem extends FormFile {

    public ImageItem(String imagePath, String name) throws Exception {
        super(imagePath, name);
        String imgtype = getImageType(imagePath);

        // A path with no dot gets an extension so the uploaded name carries the type; BMP is
        // detected but falls through to the rejection below.
        if (imgtype.equalsIgnoreCase("image/gif")) {
            this.contentType = imgtype;
            if (!imagePath.contains(".")) {
                setFilname(imagePath + ".gif");
            }
        } else if (imgtype.equalsIgnoreCase("image/png")) {
            this.contentType = imgtype;
            if (!imagePath.contains(".")) {
                setFilname(imagePath + ".png");
            }
        } else if (imgtype.equalsIgnoreCase("image/jpeg")) {
            this.contentType = imgtype;
            if (!imagePath.contains(".")) {
                setFilname(imagePath + ".jpg");
            }
        } else {
            throw new IllegalStateException("Unsupported image type, Only Suport JPG ,GIF,PNG!");
        }
    }

    /**
     * Detects the image type from the file's leading bytes.
     *
     * @param file path of the image file
     * @return the MIME type, or null if unknown or unreadable
     */
    public static String getImageType(String file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return getImageType(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Reads at most one chunk into a zero-filled 8-byte buffer; a short read leaves trailing
     * zeros, which the longer signature checks then fail on. The stream is not closed here.
     */
    public static String getImageType(InputStream in) {
        if (in != null) {
            try {
                byte bytes[] = new byte[8];
                in.read(bytes);
                return getImageType(bytes);
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Checks run in the order JPEG, GIF, PNG, BMP and return the first match; BMP gives
     * application/x-bmp and no match gives null.
     */
    static public String getImageType(byte[] bytes) {

        if (isJPEG(bytes)) {
            return "image/jpeg";
        }

        if (isGIF(bytes)) {
            return "image/gif";
        }

        if (isPNG(bytes)) {
            return "image/png";
        }

        if (isBMP(bytes)) {
            return "application/x-bmp";
        }

        return null;
    }

    private static boolean isJPEG(byte[] b) {
        if (b.length < 2) {
            return false;
        }
        return (b[0] == (byte) 0xFF) && (b[1] == (byte) 0xD8);
    }

    /**
     * Matches the six characters GIF87a or GIF89a.
     */
    private static boolean isGIF(byte[] b) {
        if (b.length < 6) {
            return false;
        }
        return b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8'
                && (b[4] == '7' || b[4] == '9') && b[5] == 'a';
    }

    /**
     * Needs all eight leading bytes to equal the fixed signature values.
     */
    private static boolean isPNG(byte[] b) {
        if (b.length < 8) {
            return false;
        }
        return (b[0] == (byte) 137 && b[1] == (byte) 80 && b[2] == (byte) 78
                && b[3] == (byte) 71 && b[4] == (byte) 13 && b[5] == (byte) 10
                && b[6] == (byte) 26 && b[7] == (byte) 10);
    }

    private static boolean isBMP(byte[] b) {
        if (b.length < 2) {
            return false;
        }
        return (b[0] == 0x42) && (b[1] == 0x4d);
    }
}
