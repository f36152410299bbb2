package unnamed;

public final class LoggingModule {
    public static HsbCoreData provide() {
        return AppModule.INSTANCE.createCoreData();
    }
}
