/*
 * Holds a battery percentage and charging flag and converts them to and from the braced form
 * {85,true,}. asString writes that form; parseBattery, called on any instance, reads it into a new
 * one, or counts an error in the shared AppState.errorCount and returns null.
 */
package app.model;

import app.devicemap.AppState;

public class BatteryType implements Value
{
    public int percentage;
    public boolean charging;

    public BatteryType()
    {
    }

    public BatteryType(int percentage, boolean charging)
    {
        this.percentage = percentage;
        this.charging = charging;
    }

    @Override
    public String asString()
    {
        return "{" + this.percentage + "," + this.charging + ",}";
    }

    public int getPercentage()
    {
        return this.percentage;
    }

    public boolean isCharging()
    {
        return this.charging;
    }

    public Value parseBattery(String value)
    {
        // Braces are dropped and split drops trailing empty fields, so "85,true}" and "{85,true,}"
        // give [85, true].
        String[] ary = value.replaceAll("[{}]", "").split(",");
        // Exactly two fields are accepted, so "85" or "85,true,x" fall through to the error count
        // and null.
        if (ary.length == 2) {
            int percentage = 0;
            boolean charging = false;
            try {
                percentage = Integer.parseInt(ary[0].trim());
            } catch (Exception e) {
                e.printStackTrace();
                AppState.errorCount++;
                return null;
            }
            try {
                // parseBoolean gives false for any text but "true" in any letter case, so "yes"
                // reads as not charging.
                charging = Boolean.parseBoolean(ary[1].trim());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return new BatteryType(percentage, charging);
        }
        AppState.errorCount++;
        return null;
    }

    @Override
    public String toString() {
        return "BatteryType{percentuale=" + this.percentage + ", incarica=" + this.charging + '}';
    }
}
