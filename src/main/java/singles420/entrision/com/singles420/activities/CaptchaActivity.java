/*
 * Shows a randomly chosen arithmetic question and reports to the calling activity whether the user
 * typed its answer. onCreate binds the views, loads an ad page into the WebView, fills the
 * question list and picks one question, and the submit button then runs checkAnswer against that
 * current question. A correct answer sets RESULT_OK with captcha_success true and finishes. A
 * wrong one shows a dialog and sets RESULT_CANCELED with false, but the same question stays on
 * screen.
 */
package singles420.entrision.com.singles420.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import singles420.entrision.com.singles420.R;

public class CaptchaActivity extends AppCompatActivity {

    private TextView questionText;
    private EditText answerInput;
    private WebView adWebView;

    /**
     * loadQuestions fills questions, and showRandomQuestion must set currentQuestion before
     * checkAnswer runs, because checkAnswer reads its answer directly.
     */
    private List<CaptchaQuestion> questions;
    private CaptchaQuestion currentQuestion;

    /**
     * Holds a prompt shown to the user and the exact string the typed input must equal.
     */
    private static class CaptchaQuestion {
        private final String question;
        private final String answer;

        public CaptchaQuestion(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }

        public String getAnswer() {
            return answer;
        }

        public String getQuestion() {
            return question;
        }
    }

    /**
     * Rebuilds the list with 20 pairs on each call. Answers are plain integers because checkAnswer
     * compares strings exactly, so "7.0" or "07" would not match "7".
     */
    private void loadQuestions() {
        questions = new ArrayList<>();
        // Simple arithmetic questions and their answers.
        questions.add(new CaptchaQuestion("What is 3 + 4?", "7"));
        questions.add(new CaptchaQuestion("What is 5 - 2?", "3"));
        questions.add(new CaptchaQuestion("What is 8 + 1?", "9"));
        questions.add(new CaptchaQuestion("What is 6 / 2?", "3"));
        questions.add(new CaptchaQuestion("What is 9 - 5?", "4"));
        questions.add(new CaptchaQuestion("What is 4 * 2?", "8"));
        questions.add(new CaptchaQuestion("What is 7 + 3?", "10"));
        questions.add(new CaptchaQuestion("What is 10 - 7?", "3"));
        questions.add(new CaptchaQuestion("What is 5 * 1?", "5"));
        questions.add(new CaptchaQuestion("What is 12 / 3?", "4"));
        questions.add(new CaptchaQuestion("What is 2 + 6?", "8"));
        questions.add(new CaptchaQuestion("What is 15 - 6?", "9"));
        questions.add(new CaptchaQuestion("What is 7 * 1?", "7"));
        questions.add(new CaptchaQuestion("What is 3 + 2?", "5"));
        questions.add(new CaptchaQuestion("What is 8 - 4?", "4"));
        questions.add(new CaptchaQuestion("What is 9 / 3?", "3"));
        questions.add(new CaptchaQuestion("What is 6 + 2?", "8"));
        questions.add(new CaptchaQuestion("What is 11 - 3?", "8"));
        questions.add(new CaptchaQuestion("What is 4 / 2?", "2"));
        questions.add(new CaptchaQuestion("What is 5 + 5?", "10"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha);

        questionText = findViewById(R.id.question_text);
        answerInput = findViewById(R.id.answer_input);
        Button submitButton = findViewById(R.id.submit_button);
        adWebView = findViewById(R.id.ad_web_view);
        // A default WebViewClient makes links in the ad page load inside this WebView instead of
        // handing them to a browser.
        adWebView.setWebViewClient(new WebViewClient());
        adWebView.loadUrl("https://ads.example/ad/");

        loadQuestions();
        showRandomQuestion();

        submitButton.setOnClickListener(view -> onSubmitClicked(view));
    }

    private void onSubmitClicked(View view) {
        checkAnswer();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void showRandomQuestion() {
        Random random = new Random();
        // nextInt(size) returns 0 to size-1, so with 20 questions the index runs from 0 to 19. An
        // empty list would make nextInt throw IllegalArgumentException.
        int index = random.nextInt(questions.size());
        currentQuestion = questions.get(index);
        questionText.setText(currentQuestion.getQuestion());
    }

    private void checkAnswer() {
        // trim drops surrounding spaces, so " 7 " matches "7". Input that is empty after trimming
        // only shows a toast and leaves any earlier result unchanged.
        String userAnswer = answerInput.getText().toString().trim();
        if (userAnswer.isEmpty()) {
            Toast.makeText(this, "Please enter an answer.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Return result via Intent.
        Intent resultIntent = new Intent();
        if (userAnswer.equals(currentQuestion.getAnswer())) {

            // Indicate success
            resultIntent.putExtra("captcha_success", true);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Incorrect")
                    .setMessage("Please try again.")
                    .setPositiveButton("OK", (dialogInterface, i) -> dismissDialog(dialogInterface, i))
                    .show();

            // The result is set but the activity stays open for a retry. If the user leaves with
            // back, the caller receives RESULT_CANCELED and false.
            resultIntent.putExtra("captcha_success", false);
            setResult(RESULT_CANCELED, resultIntent);
        }
    }
}
