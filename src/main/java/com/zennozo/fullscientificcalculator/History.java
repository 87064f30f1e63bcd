/*
 * Keeps a static list of calculator state snapshots, newest first, shared by every caller.
 * addResult captures the current MainActivity and TagText state and skips it when its funcText
 * matches the newest entry. It then trims the list to SettingsActivity.savedResults and, if saving
 * is on, stores it as JSON under the "history" preference key. loadHistory moves the static cursor
 * idx through the list and writes the chosen snapshot back into MainActivity and TagText. reset
 * puts the cursor before the newest entry.
 */
package com.zennozo.fullscientificcalculator;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

final class History {
    /**
     * -1 means no entry has been recalled yet; index 0 is the newest snapshot.
     */
    private static int idx = -1;
    private static LinkedList<Result> results = new LinkedList<>();

    private History(){}

    /**
     * Snapshot of one calculation; the constructor takes its own Matrices, JumpAllocator and
     * BaseAlgebra through their copy constructors instead of keeping the live objects.
     */
    private static class Result{
        String tagText;
        String funcText;
        String answer;
        int entities;
        int cursorPos;
        boolean successfulResult;
        Matrices matrices;
        JumpAllocator jumpAllocator;
        BaseAlgebra baseAlgebra;

        Result(String tagText, String funcText, String answer, int entities,
               int cursorPos, boolean successfulResult, Matrices matrices,
               JumpAllocator jumpAllocator, BaseAlgebra baseAlgebra){
            this.tagText = tagText;
            this.funcText = funcText;
            this.entities = entities;
            this.cursorPos = cursorPos;
            this.answer = answer;
            this.successfulResult = successfulResult;
            this.matrices = new Matrices(matrices);
            this.jumpAllocator = new JumpAllocator(jumpAllocator);
            this.baseAlgebra = new BaseAlgebra(baseAlgebra);
        }
    }

    // add the current state as a result to the result queue
    static void addResult() {
        try {

            // don't save matrix filled entities and current matrix calculation state
            MainActivity.matrices.unfillEntities();

            Result result = new Result(TagText.text.toString(), MainActivity.funcText,
                    MainActivity.answer, TagText.entities, TagText.cursorPos,
                    MainActivity.successfullCalculation, MainActivity.matrices,
                    MainActivity.jumpAllocator, MainActivity.baseAlgebra);

            // Only a new funcText is stored, so pressing equals twice on the same expression
            // leaves one entry.
            if (results.size() <= 0 || !result.funcText.equals(results.getFirst().funcText)) {
                // for history only save a certain amount of previous results
                results.addFirst(result);
                // Drops the oldest entries; with savedResults at 20 and 21 entries, one removeLast
                // runs.
                while (results.size() > SettingsActivity.savedResults) {
                    results.removeLast();
                }

                if (SettingsActivity.savingResults) {
                   saveResultsToGson();
                }
            }
        } catch (Exception e) {
            // Any failure while capturing wipes the whole history, including the stored JSON.
            eraseAllResults();
        }
    }

    static void reset() {
        idx = -1;
    }

    static void loadSavedHistory(SharedPreferences prefs) {
        Gson gson = new Gson();
        String json = prefs.getString("history", "");
        if(!json.equals("")) {
            // The anonymous TypeToken subclass carries the generic LinkedList<Result> type that
            // Gson needs to rebuild the elements.
            Type type = new TypeToken<LinkedList<Result>>() {}.getType();
            results = gson.fromJson(json, type);
        }
    }

    static void eraseAllResults() {
        results = new LinkedList<>();
        reset();
        saveResultsToGson();
    }


    static void saveResultsToGson() {
        // Without this option Gson refuses NaN or Infinity, which matrix cells and operator values
        // can hold.
        GsonBuilder gsonBuilder = new GsonBuilder().serializeSpecialFloatingPointValues();
        SharedPreferences prefs = MainActivity.saved_values;
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Gson gson = gsonBuilder.create();
        String json = gson.toJson(results);
        prefsEditor.putString("history", json);
        prefsEditor.apply();
    }

    /**
     * previous=true steps to older entries, false to newer. From -1 a previous step loads entry 0,
     * and a previous step past the oldest entry restores idx and returns false. A newer step from
     * 0 gives -1, is bumped back to 0 and reloads the newest entry; from -1 it hits -2, resets to
     * -1 and returns false.
     */
    static boolean loadHistory(boolean previous) {
        if (previous) {
            idx++;
            if (idx >= results.size()) {
                idx--;
                return false;
            }
        }else {
            idx--;
            if (results.size() == 0) {
                idx = -1;
                return false;
            }
            // if idx falls below zero set it back up again
            if (idx == -2) {
                idx = -1;
                return false;
            }else if (idx < 0) {
                idx++;
            }
        }

        // Fresh copies are built again, so edits after a recall go to new Matrices, JumpAllocator
        // and BaseAlgebra objects.
        Result result = results.get(idx);

        MainActivity.funcText = result.funcText;
        MainActivity.answer = result.answer;
        MainActivity.successfullCalculation = result.successfulResult;
        TagText.text = new StringBuilder(result.tagText);
        TagText.cursorPos = result.cursorPos;
        TagText.entities = result.entities;
        MainActivity.matrices = new Matrices(result.matrices);
        MainActivity.jumpAllocator = new JumpAllocator(result.jumpAllocator);
        MainActivity.baseAlgebra = new BaseAlgebra(result.baseAlgebra);

        return true;
    }
}
