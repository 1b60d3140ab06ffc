package itz.cod3r.mtk0x10;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
