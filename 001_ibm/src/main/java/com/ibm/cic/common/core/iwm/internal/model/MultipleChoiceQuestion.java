package com.ibm.cic.common.core.iwm.internal.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A question a notifying repository asks about an offering, with the answers to choose from and
 * the one chosen.
 */
public class MultipleChoiceQuestion {

	private final String question;
	private final List answers; // List<String>
	private String answer;

	public MultipleChoiceQuestion(String question, List answers) {
		this.question = question;
		this.answers = new ArrayList(answers);
	}

	public String getQuestion() {
		return question;
	}

	/** @return the texts of the answers to choose from */
	public List getAnswers() {
		return answers;
	}

	/** @return the chosen answer, or null */
	public String getAnswer() {
		return answer;
	}

	public boolean isAnswered() {
		return answer != null;
	}

	/**
	 * Chooses the answer when it is one of this question's.
	 * 
	 * @return whether it is
	 */
	public boolean setAnswer(String text) {
		if (!answers.contains(text))
			return false;
		answer = text;
		return true;
	}
}
