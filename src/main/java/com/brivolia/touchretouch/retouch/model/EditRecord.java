/*
 * Stores one recorded edit: a type code, an integer origin, a source and a result FrameBuffer,
 * strength and hardness values, optional text fields, and a layer number. Every constructor stamps
 * the creation time. That timestamp alone drives equals and hashCode, so a record can be located
 * in a collection by identity of creation time rather than by content.
 */
package com.brivolia.touchretouch.retouch.model;

import com.brivolia.touchretouch.opengl.core.FrameBuffer;

import java.util.Objects;

public class EditRecord {
    public int type;
    public int originX;
    public int originY;
    public FrameBuffer resultTexture;
    public FrameBuffer sourceTexture;
    public int hardness;
    public int strength;
    public boolean applied;
    public String name;
    public String tag;
    public String label;
    public String note;
    public long timestamp;
    public int layer;

    /**
     * Sets only type and layer; the origin, buffers, strength and hardness stay at their defaults
     * (0 or null).
     */
    public EditRecord(int type, int layer) {
        timestamp = System.currentTimeMillis();
        this.type = type;
        this.layer = layer;
    }

    /**
     * Note the argument order: the second argument becomes sourceTexture and the third
     * resultTexture. The layer field is left at 0 here and in the other two constructors.
     */
    public EditRecord(int type, FrameBuffer texture, FrameBuffer frameBuffer, int strength, int hardness) {
        this.type = type;
        resultTexture = frameBuffer;
        sourceTexture = texture;
        this.hardness = hardness;
        this.strength = strength;
        timestamp = System.currentTimeMillis();
    }

    public EditRecord(int type, int originX, int originY, FrameBuffer sourceTexture, FrameBuffer resultTexture, int strength, int hardness) {
        this.type = type;
        this.originX = originX;
        this.originY = originY;
        this.resultTexture = resultTexture;
        this.sourceTexture = sourceTexture;
        this.hardness = hardness;
        this.strength = strength;
        timestamp = System.currentTimeMillis();
    }

    /**
     * The key argument is stored in name and value in note; tag and label keep their own names.
     */
    public EditRecord(int type, int originX, int originY, FrameBuffer sourceTexture, FrameBuffer resultTexture, int strength, int hardness, String key, String tag, String label, String value) {
        this.type = type;
        this.originX = originX;
        this.originY = originY;
        this.resultTexture = resultTexture;
        this.sourceTexture = sourceTexture;
        this.hardness = hardness;
        this.strength = strength;
        name = key;
        this.tag = tag;
        this.label = label;
        note = value;
        timestamp = System.currentTimeMillis();
    }

    /**
     * Only the creation millisecond is compared, so two records built within the same millisecond
     * are equal even if every other field differs.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EditRecord that = (EditRecord) obj;
        return timestamp == that.timestamp;
    }

    /**
     * Hashes the same single field that equals compares, keeping the two consistent for hash-based
     * collections.
     */
    @Override
    public int hashCode() {
        return Objects.hash(timestamp);
    }
}
