/*
 * Holds the settings for one summary server table field that govern how data conflicting between
 * probes is resolved. Every setter stores its value and returns this, so an instance is filled in
 * one chained expression.
 */
package com.me.ems.summaryserver.common.sync.entity;

/**
 * How a summary server table field resolves data that conflicts between probes.
 */
public class ConflictResolutionMeta {

    private String ssTableName;
    private String ssFieldName;
    private String ssResolutionKeyField;
    private String ssResolutionValueField;
    /**
     * These booleans stay false, and moduleId stays 0, until they are set.
     */
    private boolean isUniqueDataRequired;
    private boolean createMapping;
    private long moduleId;
    /**
     * uniqueFields is held as a single String; this class does not split or check it.
     */
    private String uniqueFields;

    public ConflictResolutionMeta setSsTableName(String ssTableName) {
        this.ssTableName = ssTableName;
        return this;
    }

    public ConflictResolutionMeta setSsFieldName(String ssFieldName) {
        this.ssFieldName = ssFieldName;
        return this;
    }

    public ConflictResolutionMeta setSsResolutionKeyField(String ssResolutionKeyField) {
        this.ssResolutionKeyField = ssResolutionKeyField;
        return this;
    }

    public ConflictResolutionMeta setSsResolutionValueField(String ssResolutionValueField) {
        this.ssResolutionValueField = ssResolutionValueField;
        return this;
    }

    public ConflictResolutionMeta setIsUniqueDataRequired(boolean isUniqueDataRequired) {
        this.isUniqueDataRequired = isUniqueDataRequired;
        return this;
    }

    public ConflictResolutionMeta setCreateMapping(boolean createMapping) {
        this.createMapping = createMapping;
        return this;
    }

    public ConflictResolutionMeta setModuleId(long moduleId) {
        this.moduleId = moduleId;
        return this;
    }

    public ConflictResolutionMeta setUniqueFields(String uniqueFields) {
        this.uniqueFields = uniqueFields;
        return this;
    }
}
