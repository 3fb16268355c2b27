// Paper API stand-in.
package org.bukkit.util;

import org.bukkit.entity.Entity;

public final class RayTraceResult {

    private final Entity hitEntity;

    /**
     * No hit position here; Bukkit's constructors require one.
     */
    public RayTraceResult(Entity hitEntity) {
        this.hitEntity = hitEntity;
    }

    public Entity getHitEntity() {
        return this.hitEntity;
    }
}
