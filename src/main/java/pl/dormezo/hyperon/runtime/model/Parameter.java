/*
 * Mutable holder for one loaded parameter: its flags, external-source queries, refresh settings,
 * levels and matrix entries. It is filled through setters, addLevel and addEntry, after which
 * postprocess orders the levels. The first inputLevels levels count as inputs and the rest as
 * outputs. A slave parameter names its master in masterName, which toString shows only when slave
 * is true.
 */
package pl.dormezo.hyperon.runtime.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.smartparam.engine.core.parameter.ParameterEntry;

import pl.dormezo.hyperon.runtime.alias.LevelMapper;

public class Parameter implements org.smartparam.engine.core.parameter.Parameter {

    private int id;
    private String name;
    private boolean cacheable;
    private boolean nullable;
    private boolean distinct;
    private String sortText;
    private Date lastUpdate;
    private String digest;
    private boolean slave;
    private String masterName;
    private int mid;
    private LevelMapper levelMapper;
    private boolean externalSource;
    private String externalInMemQuery;
    private String externalNonMemQuery;
    private String externalDataSource;
    private boolean autoRefresh;
    private String autoRefreshPeriod;
    private int regionVersionId;
    private Date loadedAt;
    /**
     * Count of leading levels that are inputs; the remaining levels are outputs.
     */
    private int inputLevels;
    /**
     * Kept in the order added until postprocess sorts it in place.
     */
    private final List<ParameterLevel> levels = new ArrayList<>();
    /**
     * Insertion order is kept and duplicates are not removed.
     */
    private final List<ParameterEntry> entries = new ArrayList<>();

    /** Levels arrive inputs first, then outputs; each group is put in orderno order. */
    public void postprocess() {
        Comparator<ParameterLevel> byOrder = Comparator.comparingInt(ParameterLevel::getOrderNo);
        // min keeps the split inside the list when inputLevels exceeds the level count. For
        // example, with inputLevels 2 and orderNos [3,1,2,1], the inputs become [1,3] and the
        // outputs [1,2]. A negative inputLevels makes subList throw.
        int in = Math.min(inputLevels, levels.size());
        // subList views sort the backing list in place, so this must run after every addLevel; a
        // level added later stays unsorted.
        levels.subList(0, in).sort(byOrder);
        levels.subList(in, levels.size()).sort(byOrder);
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isCacheable() { return cacheable; }
    public void setCacheable(boolean cacheable) { this.cacheable = cacheable; }
    public boolean isNullable() { return nullable; }
    public void setNullable(boolean nullable) { this.nullable = nullable; }
    public boolean isDistinct() { return distinct; }
    public void setDistinct(boolean distinct) { this.distinct = distinct; }
    public void setSortText(String sortText) { this.sortText = sortText; }
    public Date getLastUpdate() { return lastUpdate; }
    public void setLastUpdate(Date lastUpdate) { this.lastUpdate = lastUpdate; }
    public void setDigest(String digest) { this.digest = digest; }
    public boolean isSlave() { return slave; }
    public void setSlave(boolean slave) { this.slave = slave; }
    public String getMasterName() { return masterName; }
    public void setMasterName(String masterName) { this.masterName = masterName; }
    public int getMid() { return mid; }
    public void setMid(int mid) { this.mid = mid; }
    public LevelMapper getLevelMapper() { return levelMapper; }
    public void setLevelMapper(LevelMapper levelMapper) { this.levelMapper = levelMapper; }
    public boolean isExternalSource() { return externalSource; }
    public void setExternalSource(boolean externalSource) { this.externalSource = externalSource; }
    public String getExternalInMemQuery() { return externalInMemQuery; }
    public void setExternalInMemQuery(String externalInMemQuery) { this.externalInMemQuery = externalInMemQuery; }
    public String getExternalNonMemQuery() { return externalNonMemQuery; }
    public void setExternalNonMemQuery(String externalNonMemQuery) { this.externalNonMemQuery = externalNonMemQuery; }
    public String getExternalDataSource() { return externalDataSource; }
    public void setExternalDataSource(String externalDataSource) { this.externalDataSource = externalDataSource; }
    public boolean isAutoRefresh() { return autoRefresh; }
    public void setAutoRefresh(boolean autoRefresh) { this.autoRefresh = autoRefresh; }
    public String getAutoRefreshPeriod() { return autoRefreshPeriod; }
    public void setAutoRefreshPeriod(String autoRefreshPeriod) { this.autoRefreshPeriod = autoRefreshPeriod; }
    public int getRegionVersionId() { return regionVersionId; }
    public void setRegionVersionId(int regionVersionId) { this.regionVersionId = regionVersionId; }
    public Date getLoadedAt() { return loadedAt; }
    /**
     * Stamps the current time when called.
     */
    public void setLoadedNow() { loadedAt = new Date(); }
    public int getInputLevels() { return inputLevels; }
    public void setInputLevels(int inputLevels) { this.inputLevels = inputLevels; }
    /**
     * Returns the live list, so changes made by callers alter this parameter.
     */
    public List<ParameterLevel> getLevels() { return levels; }
    public void addLevel(ParameterLevel level) { levels.add(level); }
    /**
     * Also the live list, not a copy.
     */
    public Collection<ParameterEntry> getEntries() { return entries; }
    public void addEntry(ParameterEntry entry) { entries.add(entry); }

    public String toString() {
        // For example, id 7 named "rate" with 5 levels, 3 of them inputs, and 120 entries, not a
        // slave and with sort and digest unset, prints Parameter[7, rate, levels=5/3, entries=120,
        // sort=null, digest=null].
        return "Parameter[" + id + ", " + name + ", levels=" + levels.size() + "/" + inputLevels
                + ", entries=" + entries.size() + (slave ? ", master=" + masterName : "") + ", sort=" + sortText
                + ", digest=" + digest + "]";
    }
}
