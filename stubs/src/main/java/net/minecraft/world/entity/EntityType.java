// Stand-in for the game (the host is not available here): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An entity type: its id and the class it creates. */
public final class EntityType<T extends Entity> {
    public static final EntityType<Mob> BEE = register("bee", Mob::new);
    public static final EntityType<Mob> BLAZE = register("blaze", Mob::new);
    public static final EntityType<Mob> CAVE_SPIDER = register("cave_spider", Mob::new);
    public static final EntityType<Mob> CREEPER = register("creeper", Mob::new);
    public static final EntityType<Drowned> DROWNED = register("drowned", Drowned::new);
    public static final EntityType<Mob> ENDERMAN = register("enderman", Mob::new);
    public static final EntityType<Mob> ENDERMITE = register("endermite", Mob::new);
    public static final EntityType<Mob> EVOKER = register("evoker", Mob::new);
    public static final EntityType<Mob> GUARDIAN = register("guardian", Mob::new);
    public static final EntityType<Mob> HOGLIN = register("hoglin", Mob::new);
    public static final EntityType<Mob> HUSK = register("husk", Mob::new);
    public static final EntityType<MagmaCube> MAGMA_CUBE = register("magma_cube", MagmaCube::new);
    public static final EntityType<Mob> PHANTOM = register("phantom", Mob::new);
    public static final EntityType<Mob> PIGLIN = register("piglin", Mob::new);
    public static final EntityType<Mob> PIGLIN_BRUTE = register("piglin_brute", Mob::new);
    public static final EntityType<Mob> PILLAGER = register("pillager", Mob::new);
    public static final EntityType<Pufferfish> PUFFERFISH = register("pufferfish", Pufferfish::new);
    public static final EntityType<Mob> RAVAGER = register("ravager", Mob::new);
    public static final EntityType<Mob> SHULKER = register("shulker", Mob::new);
    public static final EntityType<Mob> SILVERFISH = register("silverfish", Mob::new);
    public static final EntityType<Mob> SKELETON = register("skeleton", Mob::new);
    public static final EntityType<Slime> SLIME = register("slime", Slime::new);
    public static final EntityType<Mob> STRAY = register("stray", Mob::new);
    public static final EntityType<Mob> VEX = register("vex", Mob::new);
    public static final EntityType<Mob> VINDICATOR = register("vindicator", Mob::new);
    public static final EntityType<Mob> WITCH = register("witch", Mob::new);
    public static final EntityType<Mob> WITHER_SKELETON = register("wither_skeleton", Mob::new);
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new);
    public static final EntityType<Mob> ZOMBIFIED_PIGLIN = register("zombified_piglin", Mob::new);
    public static final EntityType<Player> PLAYER = register("player", (type, level) -> new Player(level));
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new);

    private final EntityFactory<T> factory;

    private EntityType(EntityFactory<T> factory) {
        this.factory = factory;
    }

    /**
     * Registers each type under minecraft:<path> as its field is set; the game's types also carry
     * size, category and other settings that this stub leaves out.
     */
    private static <T extends Entity> EntityType<T> register(String path, EntityFactory<T> factory) {
        EntityType<T> type = new EntityType<>(factory);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(path), type);
        return type;
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public T create(Level level) {
        // Always builds an entity; the game's create gives null when the type's features are not
        // enabled in the level.
        return this.factory.create(this, level);
    }

    @Override
    public String toString() {
        // Prints the registry id, such as minecraft:zombie; the game prints the type's description
        // id instead.
        return String.valueOf(getKey(this));
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
