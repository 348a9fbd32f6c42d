/*
 * Builds an immutable snapshot of a weekly standing from a JSON object through fromJson, the only
 * way to create one. The helpers read values leniently: numbers or numeric strings are accepted,
 * and missing, null or unparsable values become null or zero. The constructor then clamps earnings
 * and totals to at least zero and turns non-positive ranks into null, so callers only need null
 * checks. Leaders are filtered during parsing and stored in an unmodifiable copy.
 */
package com.evvoro.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class GirlStandingData {
    final long weekEarning;
    final Integer rank;
    final int totalGirls;
    final Integer lastWeekRank;
    final int lastWeekTotalGirls;
    final Integer rankChange;
    final Integer nextRank;
    final Long amountToNextRank;
    final List<Leader> otherLeaders;
    final long bestWeeklyEarning;
    final Integer bestRank30Days;
    final boolean newPersonalRecord;

    private GirlStandingData(long weekEarning, Integer rank, int totalGirls,
                             Integer lastWeekRank, int lastWeekTotalGirls, Integer rankChange,
                             Integer nextRank, Long amountToNextRank, List<Leader> otherLeaders,
                             long bestWeeklyEarning, Integer bestRank30Days, boolean newPersonalRecord) {
        // Normalises every input, so an instance never holds a negative amount or a rank below 1.
        this.weekEarning = Math.max(0L, weekEarning);
        this.rank = positiveOrNull(rank);
        this.totalGirls = Math.max(0, totalGirls);
        this.lastWeekRank = positiveOrNull(lastWeekRank);
        this.lastWeekTotalGirls = Math.max(0, lastWeekTotalGirls);
        // Left unclamped because its sign carries direction: positive means the rank improved,
        // negative means it dropped.
        this.rankChange = rankChange;
        this.nextRank = positiveOrNull(nextRank);
        this.amountToNextRank = amountToNextRank == null ? null : Math.max(0L, amountToNextRank);
        // Copying before wrapping keeps later changes to the caller's list out of this object.
        this.otherLeaders = Collections.unmodifiableList(new ArrayList<>(otherLeaders));
        this.bestWeeklyEarning = Math.max(0L, bestWeeklyEarning);
        this.bestRank30Days = positiveOrNull(bestRank30Days);
        this.newPersonalRecord = newPersonalRecord;
    }

    /**
     * Skips leader entries that are not objects, and keeps only those with a positive rank and a
     * positive earning, so {"rank":2,"earning":0} is dropped. Kept leaders stay in array order.
     */
    public static GirlStandingData fromJson(JSONObject source) {
        List<Leader> leaders = new ArrayList<>();
        JSONArray leaderArray = source.optJSONArray("other_leaders");
        if (leaderArray != null) {
            for (int index = 0; index < leaderArray.length(); index++) {
                JSONObject item = leaderArray.optJSONObject(index);
                if (item == null) continue;
                Integer rank = nullableInt(item, "rank");
                Long earning = nullableLong(item, "earning");
                if (rank != null && rank > 0 && earning != null && earning > 0L) {
                    leaders.add(new Leader(rank, earning));
                }
            }
        }

        return new GirlStandingData(
                nonNegativeLong(source, "week_earning"),
                nullableInt(source, "rank"),
                nonNegativeInt(source, "total_girls"),
                nullableInt(source, "last_week_rank"),
                nonNegativeInt(source, "last_week_total_girls"),
                nullableInt(source, "rank_change"),
                nullableInt(source, "next_rank"),
                nullableLong(source, "amount_to_next_rank"),
                leaders,
                nonNegativeLong(source, "best_weekly_earning"),
                nullableInt(source, "best_rank_30_days"),
                source.optBoolean("new_personal_record", false)
        );
    }

    private static int nonNegativeInt(JSONObject source, String key) {
        Integer value = nullableInt(source, key);
        return value == null ? 0 : Math.max(0, value);
    }

    private static long nonNegativeLong(JSONObject source, String key) {
        Long value = nullableLong(source, key);
        return value == null ? 0L : Math.max(0L, value);
    }

    /**
     * Values outside int range return null instead of wrapping, e.g. 3000000000 becomes null, not
     * a negative int.
     */
    private static Integer nullableInt(JSONObject source, String key) {
        Long value = nullableLong(source, key);
        if (value == null || value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) return null;
        return value.intValue();
    }

    /**
     * JSON numbers are truncated by longValue, so 12.9 becomes 12. Strings go through
     * Long.parseLong, so "12" parses but "12.9" becomes null.
     */
    private static Long nullableLong(JSONObject source, String key) {
        if (!source.has(key) || source.isNull(key)) return null;
        Object value = source.opt(key);
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Zero and negative ranks mean no rank, e.g. a rank of 0 becomes null.
     */
    private static Integer positiveOrNull(Integer value) {
        return value == null || value <= 0 ? null : value;
    }

    /**
     * Plain rank and earning pair with no checks of its own; fromJson only builds it with positive
     * values.
     */
    public static final class Leader {
        final int rank;
        final long earning;

        public Leader(int rank, long earning) {
            this.rank = rank;
            this.earning = earning;
        }
    }
}
