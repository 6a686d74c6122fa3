// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package net.neoforged.neoforge.fluids;

public class FluidType {
    private final Properties properties;

    public FluidType(Properties properties) { this.properties = properties; }

    public String getDescriptionId() { return properties.descriptionId; }

    public int getDensity() { return properties.density; }

    public int getViscosity() { return properties.viscosity; }

    public boolean canConvertToSource() { return properties.canConvertToSource; }

    public static final class Properties {
        /**
         * An id that was never set reads back as this fixed text; NeoForge instead builds the id
         * from the type's registry name when none is given.
         */
        private String descriptionId = "fluid";
        private int density = 1000, viscosity = 1000;
        private boolean canConvertToSource = false;

        private Properties() {}

        public static Properties create() { return new Properties(); }

        public Properties descriptionId(String descriptionId) { this.descriptionId = descriptionId; return this; }

        public Properties density(int density) { this.density = density; return this; }

        public Properties viscosity(int viscosity) { this.viscosity = viscosity; return this; }

        public Properties canConvertToSource(boolean canConvertToSource) { this.canConvertToSource = canConvertToSource; return this; }
    }
}
