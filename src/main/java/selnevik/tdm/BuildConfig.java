package selnevik.tdm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
