/*
 * Accumulates targeting state per id in two bit sets, a map of one long per id and a map of long
 * lists per id, then turns it into a DeviceSettings message. The first constructor starts empty
 * with replaceMode true, while the second adopts caller-supplied sets and maps with replaceMode
 * false and extra data attached. applyUpdate merges one AudienceFilter into that state, and
 * toProto later snapshots it, sorting each list along the way.
 */
package unnamed;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AudienceBuilder {

    public final AudienceContext owner;

    public String key;

    public boolean replaceMode;

    public BitSet valueFlags;

    public BitSet enabledFlags;

    public AudienceMessage extraData;

    public Map<Integer, Long> longValues;

    public Map<Integer, List<Long>> listValues;

    public AudienceBuilder(AudienceContext ctx, String key, BuilderOptions source) {
        this.owner = ctx;
        this.key = key;
        this.replaceMode = true;
        this.valueFlags = new BitSet();
        this.enabledFlags = new BitSet();
        this.longValues = new ValueMap<>();
        this.listValues = new ValueMap<>();
    }

    /**
     * Everything is keyed by the filter's match type, so filters with the same type overwrite the
     * same flag bits and merge into the same map entries.
     */
    public final void applyUpdate(AudienceFilter filter) {
        int id = filter.getMatchType();
        if (filter.booleanValue != null) {
            this.enabledFlags.set(id, filter.booleanValue);
        }
        if (filter.inverseValue != null) {
            this.valueFlags.set(id, filter.inverseValue);
        }
        if (filter.longMin != null) {
            Long current = this.longValues.get(id);
            // Timestamps go through integer division by 1000, and only a larger result replaces
            // the stored one: with 7 stored, 5999 gives 5 and is ignored, while 8000 gives 8 and
            // replaces it.
            long val = filter.longMin / 1000;
            if (current == null || val > current) {
                this.longValues.put(id, val);
            }
        }
        if (filter.longMax != null) {
            List<Long> values = this.listValues.get(id);
            if (values == null) {
                values = new ArrayList<>();
                this.listValues.put(id, values);
            }
            // A case-sensitive filter empties the list first, so its value replaces the earlier
            // ones instead of joining them.
            if (filter.isCaseSensitive()) {
                values.clear();
            }
            ConfigFlags.ensureLoaded();
            // With the deduplicate setting on for this key, a negated filter also resets the list
            // before its value is added.
            if (owner.config.getSettings().isEnabled(key, FeatureCatalog.DEDUPLICATE_LIST_VALUES) && filter.isNegated()) {
                values.clear();
            }
            ConfigFlags.ensureLoaded();
            // The same setting decides duplicates: with list [3] and longMax 3500, the value 3 is
            // skipped when it is on, and the list becomes [3, 3] when it is off.
            if (owner.config.getSettings().isEnabled(key, FeatureCatalog.DEDUPLICATE_LIST_VALUES)) {
                Long value = filter.longMax / 1000;
                if (!values.contains(value)) {
                    values.add(value);
                }
            } else {
                values.add(filter.longMax / 1000);
            }
        }
    }

    public final DeviceSettings toProto(int i) {
        AddressInfo builder = DeviceSettings.newBuilder();
        builder.setId(i);
        builder.setReplaceMode(this.replaceMode);
        if (this.extraData != null) {
            builder.setExtraData(this.extraData);
        }
        AudienceMessageBuilder audienceFilterList = AudienceMessage.newBuilder();
        audienceFilterList.addAllValueFlags(NumberUtils.toLongList(this.valueFlags));
        audienceFilterList.addAllEnabledFlags(NumberUtils.toLongList(this.enabledFlags));
        List<LongValue> arrayList;
        // A null map adds no long values, and entries whose value is null are left out too.
        if (this.longValues == null) {
            arrayList = null;
        } else {
            arrayList = new ArrayList<>(this.longValues.size());
            for (Integer num : this.longValues.keySet()) {
                int intValue = num;
                Long l = this.longValues.get(intValue);
                if (l != null) {
                    LongValueBuilder longValue = LongValue.newBuilder();
                    longValue.setKey(intValue);
                    longValue.setValue(l.longValue());
                    arrayList.add((LongValue) longValue.build());
                }
            }
        }
        if (arrayList != null) {
            audienceFilterList.addAllLongValues(arrayList);
        }
        List<ListMessage> listMessages;
        if (this.listValues == null) {
            listMessages = Collections.emptyList();
        } else {
            List<ListMessage> messages = new ArrayList<>(this.listValues.size());
            for (Integer num : this.listValues.keySet()) {
                ListMessageBuilder listMessage = ListMessage.newBuilder();
                listMessage.setKey(num);
                List list = (List) this.listValues.get(num);
                if (list != null) {
                    // Sorts the stored list in place, so the builder's own list stays sorted after
                    // this call.
                    Collections.sort(list);
                    listMessage.addAllValues(list);
                }
                messages.add((ListMessage) listMessage.build());
            }
            listMessages = messages;
        }
        audienceFilterList.addAllListValues(listMessages);
        builder.setAudienceMessage(audienceFilterList);
        return (DeviceSettings) builder.build();
    }

    /**
     * The bit sets and the min map are kept by reference, so later applyUpdate calls also change
     * the caller's objects; the max map is copied into fresh one-element lists.
     */
    public AudienceBuilder(AudienceContext context, String name, AudienceMessage filterList, BitSet positiveFilters, BitSet negativeFilters, Map<Integer, Long> minFilters, Map<Integer, Long> maxFilters, BuilderOptions options) {
        this.owner = context;
        this.key = name;
        this.valueFlags = positiveFilters;
        this.enabledFlags = negativeFilters;
        this.longValues = minFilters;
        this.listValues = new ValueMap<>();
        for (Integer key : maxFilters.keySet()) {
            List<Long> list = new ArrayList<>();
            list.add((Long) maxFilters.get(key));
            this.listValues.put(key, list);
        }
        this.replaceMode = false;
        this.extraData = filterList;
    }

    public static BitSet getValueFlags(AudienceBuilder builder) {
        return builder.valueFlags;
    }
}
