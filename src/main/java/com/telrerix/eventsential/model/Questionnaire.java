package com.telrerix.eventsential.model;

import com.telrerix.eventsential.Event2;
import com.telrerix.eventsential.Sponsor;

import java.util.List;

/**
 * One entry of the timeline list: a snapshot post, the comments previewed under it and the number
 * of its visible comments.
 */
public class Questionnaire {

    private Long snapshotId;
    private Event2 survey;
    /**
     * Null until setQuestions runs, while score reads 0 until setScore runs.
     */
    private List<Sponsor> questions;
    private int score;

    /**
     * Only the snapshot id and the post are set here. The comment preview and the count are filled
     * in later through their setters.
     */
    public Questionnaire(Long snapshotId, Event2 survey) {
        this.snapshotId = snapshotId;
        this.survey = survey;
    }

    /** The snapshot post. */
    public Event2 getSurvey() {
        return survey;
    }

    /** The previewed comments. */
    public List<Sponsor> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Sponsor> questions) {
        this.questions = questions;
    }

    /** The number of visible comments. */
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
