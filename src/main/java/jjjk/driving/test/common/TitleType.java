/*
 * Realm record kept once per subject, updated as exams are submitted and practice advances. The
 * tests read index 0 for subject 1 and index 1 for subject 4.
 */
package jjjk.driving.test.common;

import io.realm.RealmObject;

/**
 * Per-subject progress: the resume position of sequential practice and the exam statistics.
 */
public class TitleType extends RealmObject {

    private int type;
    /**
     * Where sequential practice resumes for this subject.
     */
    private int historyPostion;
    /**
     * The highest score so far. Scores of 90, 95 and 85 leave 95, not the last one.
     */
    private int bestResult;
    private int totalResult;
    /**
     * Kept as text with one decimal: after a single exam scoring 3 it reads "3.0".
     */
    private String aveResult;

    public void setType(int type) {
        this.type = type;
    }

    public int getHistoryPostion() {
        return historyPostion;
    }

    public void setHistoryPostion(int historyPostion) {
        this.historyPostion = historyPostion;
    }

    public int getBestResult() {
        return bestResult;
    }

    public void setBestResult(int bestResult) {
        this.bestResult = bestResult;
    }

    public int getTotalResult() {
        return totalResult;
    }

    public void setTotalResult(int totalResult) {
        this.totalResult = totalResult;
    }

    public String getAveResult() {
        return aveResult;
    }

    public void setAveResult(String aveResult) {
        this.aveResult = aveResult;
    }
}
