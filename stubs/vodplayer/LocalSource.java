/*
 * Stand-in for the Aliyun player UI kit (a renderer, not rebuilt): a video to play by its URL.
 */
package vodplayer;

public class LocalSource {
    private final String url;
    private final String title;

    private LocalSource(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String url;
        private String title;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /** Nothing is drawn, so the cover is not kept. */
        public void setCover(String cover) {
        }

        public LocalSource build() {
            return new LocalSource(url, title);
        }
    }
}
