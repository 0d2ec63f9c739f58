/*
 * Turns one rule string into RuleRecord entries, with records separated by "@Q@Q" and fields by
 * "@@". Non-numeric type or priority becomes 0.
 */
package com.evsalin;

import java.util.ArrayList;

public class RecordParser {
    public ArrayList<RuleRecord> records = new ArrayList<>();

    public RecordParser(String rulesStr){
        // split takes a regex, and neither separator has special characters. An empty input gives
        // one empty record, which is skipped.
        String[] lines = rulesStr.split("@Q@Q");
        for (String line : lines) {
            String[] parts = line.split("@@");
            // split drops trailing empty fields, so "k@@p@@r@@2@@s@@t@@@@" has fewer than eight
            // parts and is skipped. "k@@p@@r@@2@@s@@t@@x@@5" gives type 2, priority 5 and enabled
            // false.
            if (parts.length < 8) continue;

            RuleRecord record = new RuleRecord();

            record.key = parts[0];
            record.pattern = parts[1];
            record.replacement = parts[2];

            try {
                record.type = Integer.parseInt(parts[3]);
            } catch (NumberFormatException e) {
                record.type = 0;
            }

            record.source = parts[4];
            record.target = parts[5];
            record.extra = parts[6];
            try {
                record.priority = Integer.parseInt(parts[7]);
            } catch (NumberFormatException e) {
                record.priority = 0;
            }
            // the ninth field is optional
            record.enabled = parts.length > 8 && "1".equals(parts[8]);

            records.add(record);
        }
    }
}
