/*
 * Holds the state of one practice run that several screens share by reference: the question sets,
 * the done, right and wrong id lists, the counters, the mode and the timing. OrderPager writes
 * doneIds, totalCount and question colors as answers come in. OrderStatistic reads them for its
 * summary and builds the wrong-question review from them. A clone copies field values only, so the
 * copy shares every list and result set with the original, and only reassigning a field on it
 * stays independent.
 */
package jjjk.driving.test.test_pager;

import io.realm.RealmResults;

import java.util.ArrayList;

import jjjk.driving.test.common.DrivingTest;
import jjjk.driving.test.common.HistoryResult;
import jjjk.driving.test.common.TitleType;

public class PagerState implements Cloneable {
    private HistoryResult lastResult;
    /**
     * OrderPager adds test ids on submit, and its review, collection and filter modes look them up.
     */
    private ArrayList<Integer> doneIds;
    private RealmResults<HistoryResult> historyResults;
    /**
     * OrderStatistic counts rightIds for accuracy and queries questions by wrongIds for the
     * review; OrderPager's remove methods delete one entry per call.
     */
    private ArrayList<Integer> rightIds;
    private ArrayList<Integer> wrongIds;
    /**
     * Indexed by page position; OrderPager sets each entry's color to green or red when it is
     * submitted.
     */
    private ArrayList<DrivingTest> questionList;
    private RealmResults<DrivingTest> allQuestions;
    private RealmResults<DrivingTest> wrongQuestions;
    private RealmResults<DrivingTest> doneQuestions;
    private RealmResults<DrivingTest> correctQuestions;
    private RealmResults<DrivingTest> collectedQuestions;
    private TitleType titleType;


    private int startIndex = 0;
    private int wrongCount;
    /**
     * Subtracted from the size of doneQuestions to give the done count shown in OrderStatistic.
     */
    private int skipCount;
    /**
     * Number of submits, raised by one per answer in OrderPager and used as the accuracy
     * denominator.
     */
    private int totalCount;
    private int subjectType;
    /**
     * Right answers of the current exam, its score.
     */
    private int count;
    /**
     * Mode 0 makes OrderPager persist answers to Realm; the wrong-review, collected and filter
     * modes judge answered pages by doneIds instead.
     */
    private int mode;
    /**
     * Starts at 1; the wrong-question review sets it to PRACTICE_STATE_SEQ.
     */
    private int pagerKind = 1;
    /**
     * Preformatted text that OrderStatistic shows unchanged.
     */
    private String elapsedTime;

    /**
     * Object.clone copies fields only, so lists and RealmResults stay shared. The class implements
     * Cloneable, so the catch cannot run and the copy is never null.
     */
    @Override
    public Object clone() {
        PagerState copy = null;
        try {
            copy = (PagerState) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public ArrayList<DrivingTest> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(ArrayList<DrivingTest> questionList) {
        this.questionList = questionList;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public RealmResults<DrivingTest> getCollectedQuestions() {
        return collectedQuestions;
    }

    public void setCollectedQuestions(RealmResults<DrivingTest> collectedQuestions) {
        this.collectedQuestions = collectedQuestions;
    }

    public ArrayList<Integer> getRightIds() {
        return rightIds;
    }

    public void setRightIds(ArrayList<Integer> rightIds) {
        this.rightIds = rightIds;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    public HistoryResult getLastResult() {
        return lastResult;
    }

    public void setLastResult(HistoryResult lastResult) {
        this.lastResult = lastResult;
    }

    public RealmResults<HistoryResult> getHistoryResults() {
        return historyResults;
    }

    public void setHistoryResults(RealmResults<HistoryResult> historyResults) {
        this.historyResults = historyResults;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<Integer> getWrongIds() {
        return wrongIds;
    }

    public void setWrongIds(ArrayList<Integer> wrongIds) {
        this.wrongIds = wrongIds;
    }

    public String getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(String elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public int getSkipCount() {
        return skipCount;
    }

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    public ArrayList<Integer> getDoneIds() {
        return doneIds;
    }

    public void setDoneIds(ArrayList<Integer> doneIds) {
        this.doneIds = doneIds;
    }

    public RealmResults<DrivingTest> getWrongQuestions() {
        return wrongQuestions;
    }

    public void setWrongQuestions(RealmResults<DrivingTest> wrongQuestions) {
        this.wrongQuestions = wrongQuestions;
    }

    public RealmResults<DrivingTest> getCorrectQuestions() {
        return correctQuestions;
    }

    public void setCorrectQuestions(RealmResults<DrivingTest> correctQuestions) {
        this.correctQuestions = correctQuestions;
    }

    public RealmResults<DrivingTest> getDoneQuestions() {
        return doneQuestions;
    }

    public void setDoneQuestions(RealmResults<DrivingTest> doneQuestions) {
        this.doneQuestions = doneQuestions;
    }

    public TitleType getTitleType() {
        return titleType;
    }

    public void setTitleType(TitleType titleType) {
        this.titleType = titleType;
    }

    public int getPagerKind() {
        return pagerKind;
    }

    public void setPagerKind(int pagerKind) {
        this.pagerKind = pagerKind;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public RealmResults<DrivingTest> getAllQuestions() {
        return allQuestions;
    }

    public void setAllQuestions(RealmResults<DrivingTest> allQuestions) {
        this.allQuestions = allQuestions;
    }
}
