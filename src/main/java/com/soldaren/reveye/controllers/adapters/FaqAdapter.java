/*
 * Lists FAQ rows that expand one at a time, plus a contact footer for any item whose question is
 * null. The item's question decides the view type: rows with a question get a collapsible question
 * and answer, and a null-question row gets a fixed email and call footer. getFilter narrows
 * filteredItems by a case-insensitive substring of the question. It keeps footer rows whatever the
 * query. It tells the ActionCallback when the list shrinks to one entry or grows past one.
 * expandedPosition holds the single open row and is cleared on every filter result, since
 * positions then refer to a different list.
 */
package com.soldaren.reveye.controllers.adapters;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.soldaren.reveye.R;
import com.soldaren.reveye.bindings.ContactButtonsBinding;
import com.soldaren.reveye.bindings.FaqItemBinding;
import com.soldaren.reveye.controllers.callbacks.ActionCallback;
import com.soldaren.reveye.model.FaqItem;
import com.soldaren.reveye.utils.DeviceUtils;

import java.util.ArrayList;

public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private int viewTypeFaq = 0;
    private int viewTypeFooter = 1;
    /**
     * Index into filteredItems of the open row; -1 means every row is collapsed.
     */
    private int expandedPosition = -1;
    private ActionCallback listener;
    ArrayList<FaqItem> items;
    ArrayList<FaqItem> filteredItems;
    Context context;
    /**
     * Makes onNoResults fire once when the list narrows to a single entry, not on every keystroke that
     * keeps it there.
     */
    boolean singleResultShown = false;

    public FaqAdapter(Context context, ArrayList<FaqItem> items, ActionCallback listener) {
        this.context = context;
        this.items = items;
        // Both fields point at the same list until the first filter result is published.
        this.filteredItems = items;
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {

                String query = constraint.toString();
                // Runs on a background thread, so the result reaches filteredItems only in
                // publishResults, on the UI thread. An empty query restores the full list itself
                // rather than a copy.
                ArrayList<FaqItem> result;
                if (query.isEmpty()) {
                    result = items;
                } else {
                    ArrayList<FaqItem> newList = new ArrayList<>();
                    for (FaqItem item : items) {
                        // Null-question rows always pass, so a footer survives every query. For
                        // the rest the match is a lowercase substring test: query "pay" keeps "How
                        // do I Pay?".
                        if (item.getQuestion() == null || item.getQuestion().toLowerCase().contains(query.toLowerCase()))
                            newList.add(item);
                    }
                    result = newList;
                }

                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults filterResults) {
                filteredItems = (ArrayList<FaqItem>) filterResults.values;
                // Exactly one entry fires onNoResults once, until more than one entry comes back.
                // More than one entry fires onResultsFound on every publish. An empty result fires
                // neither and leaves the flag as it was.
                if (filteredItems.size() == 1 && !singleResultShown) {
                    singleResultShown = true;
                    if (listener != null)
                        listener.onNoResults();
                } else if (filteredItems.size() > 1) {
                    singleResultShown = false;
                    if (listener != null)
                        listener.onResultsFound();
                }
                expandedPosition = -1;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    class FaqViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FaqItemBinding binding;

        public FaqViewHolder(FaqItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.questionLayout.setOnClickListener(this);
            binding.answerLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llQuestion:
                case R.id.llAnswer:
                    int previousPosition = expandedPosition;
                    // Tapping the open row collapses it, and tapping another moves the expansion.
                    // With row 2 open, a tap on row 5 sets 5 and rebinds rows 5 and 2.
                    expandedPosition = expandedPosition == getAdapterPosition() ? -1 : getAdapterPosition();
                    notifyItemChanged(getAdapterPosition());
                    notifyItemChanged(previousPosition);
                    break;
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ContactButtonsBinding binding;

        public FooterViewHolder(ContactButtonsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.haveQuestionButton.setOnClickListener(this);
            binding.callUsButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnHaveAQuestion:
                    // Opens an email to a fixed support address, and the call button below dials a
                    // fixed number; neither depends on the bound item.
                    DeviceUtils.sendEmail(context, "ask@support.example");
                    break;
                case R.id.btnCallUs:
                    DeviceUtils.dialNumber(context, "+10005550100");
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        FaqItem faq = filteredItems.get(position);
        // A null question is what marks the footer row; onCreateViewHolder relies on this value to
        // build the contact buttons.
        if (faq.getQuestion() == null) {
            return viewTypeFooter;
        }
        return viewTypeFaq;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer holders get nothing here: their content is static and their listeners are set
        // when they are created.
        if (holder instanceof FaqAdapter.FaqViewHolder) {
            final FaqItem item = filteredItems.get(position);
            FaqViewHolder faqHolder = (FaqViewHolder) holder;
            faqHolder.binding.questionText.setText(item.getQuestion());
            faqHolder.binding.answerText.setText(item.getAnswer());
            boolean isExpanded = expandedPosition == position;
            if (isExpanded) {
                faqHolder.binding.answerLayout.setVisibility(View.VISIBLE);
                faqHolder.binding.plusMinusIcon.setImageResource(R.drawable.ic_vector_remove);
            } else {
                faqHolder.binding.answerLayout.setVisibility(View.GONE);
                faqHolder.binding.plusMinusIcon.setImageResource(R.drawable.ic_vector_plus);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == viewTypeFaq) {
            FaqItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.row_faq, viewGroup, false);
            FaqAdapter.FaqViewHolder h = new FaqAdapter.FaqViewHolder(binding);
            return h;
        } else {
            ContactButtonsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.footer_support_screen, viewGroup, false);
            FaqAdapter.FooterViewHolder h = new FaqAdapter.FooterViewHolder(binding);
            return h;
        }
    }
}
