/*
 * Realm record of one question in the bank. It holds the question text, up to four option texts,
 * the number of the right option and an image reference. It also keeps per-user state that the app
 * writes back through the setters: the answer colour, the collected flag and the stored practice
 * and exam answers. Only id, type and the texts are read-only from outside.
 */
package jjjk.driving.test.common;

import io.realm.RealmObject;

/**
 * One question of the bank. history and examHistory hold the stored answer of practice and exam;
 * "" means not answered yet. color is "red" or "green" once answered.
 */
public class DrivingTest extends RealmObject {

    private int id;
    private int subject;
    /**
     * ExamTest expects a drawn exam to be ordered by type: all 1s, then 2s, then 3s.
     */
    private int type;
    private String title;
    private String key_one;
    private String key_two;
    private String key_three;
    private String key_four;
    /**
     * Counts from 1: ExamTest subtracts one to index options a to d, so 1 means key_one.
     */
    private int key_id;
    private String image;
    private String color;
    /**
     * A boxed Boolean, so it holds null until setCollected runs, and isCollected returns that null
     * unchanged.
     */
    private Boolean collected;
    private String history = "";
    private String examHistory = "";
    private int random;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getKey_one() {
        return key_one;
    }

    public String getKey_two() {
        return key_two;
    }

    public String getKey_three() {
        return key_three;
    }

    public String getKey_four() {
        return key_four;
    }

    public int getKey_id() {
        return key_id;
    }

    public String getImage() {
        return image;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Boolean isCollected() {
        return collected;
    }

    public void setCollected(Boolean collected) {
        this.collected = collected;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public String getExamHistory() {
        return examHistory;
    }

    public void setExamHistory(String examHistory) {
        this.examHistory = examHistory;
    }

    public void setRandom(int random) {
        this.random = random;
    }

    @Override
    public String toString() {
        // Gives only id, subject, type and colour; the texts and stored answers are left out.
        return "DrivingTest{id=" + id + ", subject=" + subject + ", type=" + type + ", color=" + color + "}";
    }
}
