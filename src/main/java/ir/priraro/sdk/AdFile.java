/*
 * Describes one file of an ad step as read from the server: its address, its saved name and a
 * nested FileSize in dp. The fields have no setters and are read only through package-private
 * getters.
 */
package ir.priraro.sdk;

/**
 * One file of an ad step: where it is served, the name it is saved under and its size in dp.
 */
class AdFile implements Mappable {

    private String Url;
    private String FileName;
    private FileSize Size;

    String getUrl() {
        return Url;
    }

    String getFileName() {
        return FileName;
    }

    FileSize getSize() {
        return Size;
    }

    static class FileSize implements Mappable {
        private int Width;
        private int Height;

        int getWidth() {
            return Width;
        }

        int getHeight() {
            return Height;
        }
    }
}
