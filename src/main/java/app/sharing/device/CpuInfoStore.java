/*
 * Persists the CPU core count, frequency and name in the private "VulturePreferences" preferences
 * file. Getters return 0 or an empty string when nothing is stored. Setters use apply, so the
 * value is visible to later reads in this process at once while the disk write happens in the
 * background.
 */
package app.sharing.device;

import android.content.Context;
import android.content.SharedPreferences;

public class CpuInfoStore {
    private SharedPreferences prefs;
    private String frequencyKey = "cpu_frequency";
    private String coreCountKey = "cpu_core_count";
    private String nameKey = "cpu_name";

    public CpuInfoStore(Context context) {
        prefs = context.getSharedPreferences("VulturePreferences",
                Context.MODE_PRIVATE);
    }

    public int getCoreCount() {
        return prefs.getInt(coreCountKey, 0);
    }

    public int getFrequency() {
        return prefs.getInt(frequencyKey, 0);
    }

    public String getCpuName() {
        return prefs.getString(nameKey, "");
    }

    public void setCoreCount(int coreCount) {
        prefs.edit().putInt(coreCountKey, coreCount).apply();
    }

    public void setFrequency(int frequency) {
        prefs.edit().putInt(frequencyKey, frequency).apply();
    }

    public void setCpuName(String cpuName) {
        prefs.edit().putString(nameKey, cpuName).apply();
    }
}
