/*
 * Shows a list of quiz titles in a RecyclerView. Tapping a title passes that quiz's id to a
 * listener registered with setListener. The adapter reads directly from the list it was given.
 */
package com.radaee.reader.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.radaee.util.QuizModel;
import com.radaee.viewlib.R;

import java.util.List;

public class QuizEmbedAdapter extends RecyclerView.Adapter<QuizEmbedAdapter.QuizHolder>{

    /**
     * Called from each title's click handler, so it must be registered before titles can be
     * tapped.
     */
    QuizListener quizListener;

    List<QuizModel> mQuizEmbed;
    Context context;

    public QuizEmbedAdapter(Context context, List<QuizModel> mQuizEmbed) {
        this.context = context;
        this.mQuizEmbed = mQuizEmbed;
    }

    @NonNull
    @Override
    public QuizHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.item_quiz_embed, viewGroup, false);
        return new QuizHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuizHolder holder, int i) {
        QuizModel quizModel = mQuizEmbed.get(i);
        holder.tvTitle.setText(quizModel.getTitle_quiz());

        // Only the title view is clickable, not the whole row; the callback gets the quiz id, not
        // the list position.
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quizListener.quizListener(quizModel.getId_quiz());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mQuizEmbed.size();
    }

    public void setListener(QuizListener quizListener){
        this.quizListener = quizListener;
    }

    public interface QuizListener{
        void quizListener(String quiz_id);
    }

    /**
     * Static because it uses nothing from the adapter; it only caches the title view.
     */
    static class QuizHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public QuizHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title_quiz);
        }
    }
}
