/*
 * Stand-in for the Aliyun player UI kit (a renderer, not rebuilt): a video to play by its URL.
 */
package vodplayer;

public class LocalSource {
    private final String url;
    private final String title;
    private final String cover;

    private LocalSource(String url, String title, String cover) {
        this.url = url;
        this.title = title;
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public static class Builder {
        private String url;
        private String title;
        private String cover;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public LocalSource build() {
            return new LocalSource(url, title, cover);
        }
    }
}
