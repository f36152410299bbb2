/*
 * Provides HsbCoreData through AppModule.createCoreData, which takes no inputs.
 */
package unnamed;

public final class HsbCoreDataModule {
    public static HsbCoreData provide() {
        return AppModule.INSTANCE.createCoreData();
    }
}
