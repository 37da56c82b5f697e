/*
 * Realm record of one submitted mock exam. The results page lists these records. On a fresh
 * install they can be rebuilt from the server, which sends the same field names as JSON (see
 * AppTestBase.serverHasScore).
 */
package jjjk.driving.test.common;

import io.realm.RealmObject;

/**
 * One finished mock exam: subject, score, level name, time taken and date.
 */
public class HistoryResult extends RealmObject {

    /**
     * The tests use 1 and 4; those records land in subject1History and subject4History.
     */
    private int subjectType;
    private int score;
    /**
     * ExamTest expects 59 to give 马路杀手, 60 一般司机, 80 顶级司机 and 100 驾考王者.
     */
    private String level;
    /**
     * Time taken, as text in the hours:minutes:seconds form the tests send.
     */
    private String length;
    private String dateTime;

    public int getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public String toString() {
        return "HistoryResult{subjectType=" + subjectType + ", score=" + score + ", level=" + level + "}";
    }
}
