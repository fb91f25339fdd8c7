/*
 * Binds the rows of a contact-card cursor to RecyclerView holders. getItemViewType reads each
 * row's itemStyle column and maps it to view type 1 to 5, or to 0 for anything else, and
 * onCreateViewHolder turns that number into a holder class. bindRow then fills a
 * DetailViewHolder's six value views from CardSchema.COLUMNS in order, plus the label and the item
 * name; spacer holders get nothing. An error while reading a row is logged, and that row stays
 * partly bound instead of breaking the list.
 */
package com.lanretix.android.welsavio.activities.aui.detail;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.datamove.adapter.BaseViewHolder;
import app.talrino.CursorRecyclerAdapter;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.db.contacts.CardSchema;
import com.lanretix.android.welsavio.db.contacts.ContactCardDatabase;
import app.contacts.StorageUtils;

class AuiDetailAdapter extends CursorRecyclerAdapter {

    /**
     * Created once from the context passed to the constructor and used for every holder.
     */
    LayoutInflater inflater;
    /**
     * Holds the RecyclerView only between the attach and detach callbacks, and is null otherwise.
     */
    RecyclerView recyclerView;

    AuiDetailAdapter( Context context, Cursor cursor ) {

        super( cursor );

        inflater = LayoutInflater.from( context );
    }

    @Override
    public void bindView( RecyclerView.ViewHolder viewHolder, final Cursor cursor ) {

        bindRow( (BaseViewHolder) viewHolder, cursor );
    }

    /**
     * Drops a null or closed cursor by swapping in null and closing whatever was held, so later
     * calls see no cursor. Returns whether rows can be read.
     */
    protected boolean isCursorValid() {

        Cursor cursor = getCursor();
        if ( cursor == null ||
            cursor.isClosed() ) {

            StorageUtils.closeCursor( swapCursor( null ));
            return false;
        }

        return true;
    }

    public void bindRow( final BaseViewHolder holder, final Cursor cursor ) {

        if ( holder instanceof DetailViewHolder ) {

            final DetailViewHolder detailHolder = (DetailViewHolder) holder;
            try {
                // Counts columns from 1, and the view at textIndex - 1 gets that column. With six
                // views, the seventh column makes textIndex 7, and 7 > 6 ends the loop.
                int textIndex = 0;

                // Fill the value views in column order until either runs out
                for ( CardSchema.CardColumn column : CardSchema.COLUMNS ) {

                    textIndex++;
                    if ( textIndex > detailHolder.valueViews.length ) {
                        break;
                    }

                    TextView textView = detailHolder.valueViews[textIndex -1];
                    // getColumnIndexOrThrow throws when the cursor lacks a column. The catch below
                    // logs it, and the rest of the row keeps its previous contents.
                    String rawValue = cursor.getString( cursor.getColumnIndexOrThrow( column.name() ));
                    String value = ContactCardDatabase.stripLinkTags( rawValue );
                    // A blank value hides its view so the row collapses around it.
                    if ( StringUtils.isBlank( value )) {
                        textView.setVisibility( View.GONE );
                    } else {
                        textView.setVisibility( View.VISIBLE );
                        // When stripping changed nothing, the text is shown without auto-linking.
                        // A value that starts with an anchor tag is instead rendered as HTML and
                        // made clickable through LinkMovementMethod.
                        if ( value.equals( rawValue )) {

                            textView.setAutoLinkMask( 0 );
                            if ( rawValue.startsWith( "<a href=\"" )) {

                                textView.setText( Html.fromHtml( rawValue ));
                                textView.setMovementMethod(LinkMovementMethod.getInstance());
                            } else {

                                textView.setText( rawValue );
                            }
                        } else {

                            // When stripLinkTags altered the value, the stripped text is shown
                            // with auto-link mask 1.
                            textView.setAutoLinkMask( 1 );
                            textView.setText( value );
                        }
                    }
                }

                // The itemLabel column goes to seventhText, which is separate from the six value
                // views and is hidden when blank.
                String title = cursor.getString( cursor.getColumnIndexOrThrow( CardSchema.CardColumn.itemLabel.name() ));
                if ( StringUtils.isNotBlank( title )) {

                    detailHolder.binding.seventhText.setText( title );
                    detailHolder.binding.seventhText.setVisibility( View.VISIBLE );
                } else {

                    detailHolder.binding.seventhText.setVisibility( View.GONE );
                }

                // Only ItemHolder and TopItemHolder have a view for the item name, and other
                // holders ignore it.
                final String itemName = cursor.getString( cursor.getColumnIndexOrThrow( CardSchema.CardColumn.itemName.name() ));
                if ( detailHolder instanceof ItemHolder ) {
                    ((ItemHolder)detailHolder).rowBinding.statusText.setText( itemName );
                }

                if ( detailHolder instanceof TopItemHolder ) {
                    ((TopItemHolder)detailHolder).rowBinding.messageText.setText( itemName );
                }
            } catch ( Throwable e ) {

                DebugLog.logError( e );
            }
        } else if ( holder instanceof DummyTopHolder ||
            holder instanceof DummyBottomHolder ) {
            // Spacer rows have nothing to bind
        } else {

            DebugLog.logWarning( "Unknown holder :" + holder );
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {

        // The numbers match those getItemViewType returns. default falls through to case 0, so any
        // unexpected type also gets an ItemHolder.
        switch ( viewType ) {

            case 1:
                return TopItemHolder.create( inflater, parent );
            case 2:
                return MiddleItemHolder.create( inflater, parent );
            case 3:
                return BottomItemHolder.create( inflater, parent );
            case 4:
                return DummyTopHolder.create( inflater, parent );
            case 5:
                return DummyBottomHolder.create( inflater, parent );
            default:
            case 0:
                return ItemHolder.create( inflater, parent );
        }
    }

    @Override
    public int getItemViewType( int position ) {

        // With no usable cursor, or a row that can't be reached, the method falls through to type
        // 0.
        if ( isCursorValid() ) {

            try {
                Cursor cursor = getCursor();
                if ( cursor.moveToPosition( position )) {

                    String styleStr = cursor.getString( cursor.getColumnIndexOrThrow( CardSchema.CardColumn.itemStyle.name() ));
                    // valueOf throws for a null or unknown style name, and the catch logs it so
                    // the row becomes type 0. A style of "Other", for example, produces an
                    // ItemHolder.
                    CardSchema.ItemStyle style = CardSchema.ItemStyle.valueOf( styleStr );
                    if ( CardSchema.ItemStyle.Top.equals( style )) {
                        return 1;
                    } else if ( CardSchema.ItemStyle.Middle.equals( style )) {
                        return 2;
                    } else if ( CardSchema.ItemStyle.Bottom.equals( style )) {
                        return 3;
                    } else if ( CardSchema.ItemStyle.DummyTop.equals( style )) {
                        return 4;
                    } else if ( CardSchema.ItemStyle.DummyBottom.equals( style )) {
                        return 5;
                    }
                } else {
                    DebugLog.logException( new Throwable( "couldn't move cursor to position " + position + "/" + cursor.getCount() + "." ));
                }
            } catch ( Throwable e ) {
                DebugLog.logError( e );
            }
        }

        return 0;
    }

    @Override
    public void onAttachedToRecyclerView( RecyclerView recyclerView ) {

        super.onAttachedToRecyclerView( recyclerView );

        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView( RecyclerView recyclerView ) {

        super.onDetachedFromRecyclerView( recyclerView );

        this.recyclerView = null;
    }

}
