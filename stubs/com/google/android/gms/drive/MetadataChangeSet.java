// Stand-in for Google Play services (Drive), used because the real library is not available
// here. Carries the title, the stored file's name; the mime type is recorded nowhere.
package com.google.android.gms.drive;

public final class MetadataChangeSet {

    public static final class Builder {

        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }

    private final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    String getTitle() {
        return title;
    }
}
