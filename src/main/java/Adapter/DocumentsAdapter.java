/*
 * Binds Documents items to adapter_document rows that show each document's name and type. getView
 * reuses the recycled row when one is given and otherwise inflates it. It then looks up the two
 * text views into fields, which bindData fills for the item at that position.
 */
package Adapter;

import Models.Documents;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalravio.app.mpn.R;

import java.util.List;

public class DocumentsAdapter extends ArrayAdapter <Documents>{

    private TextView txt_name, txt_doc_type;

    public DocumentsAdapter(@NonNull Context context, List<Documents> resource) {
        // Resource id 0 because getView supplies its own row layout instead of ArrayAdapter's
        // default inflation.
        super(context, 0, resource);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if(view == null){
            LayoutInflater inflater = ( LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_document, parent, false);
        }

        txt_name = view.findViewById(R.id.document_name);
        txt_doc_type = view.findViewById(R.id.document_type);

        Documents documents = getItem(position);
        bindData(documents);

        return view;
    }

    private void bindData(Documents documents) {
        txt_name.setText(documents.getDocName());
        txt_doc_type.setText(documents.getDocType());
    }
}
