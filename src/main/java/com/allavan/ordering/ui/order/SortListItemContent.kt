/*
 * Draws one row of a reorderable product list for a given index: a circular position badge, the
 * name and category line, up and down arrows, a drag handle, and a divider below. Moves go out
 * through onMove as source and target indices. Tapping the badge starts editing by writing into
 * the two shared states. The product is read from items, but the down arrow is bounded by the size
 * of list.
 */
package com.allavan.ordering.ui.order

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.allavan.ordering.data.models.SessionItem

import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * Holds the state and callbacks shared by all rows, and is invoked with each row's lazy item scope
 * and index.
 */
private class SortListItemContent(
    private val items: List<SessionItem>,
    private val reorderableState: ReorderableLazyListState,
    private val onMove: (Int, Int) -> Unit,
    private val list: List<SessionItem>,
    private val editingIdxState: MutableIntState,
    private val editTextState: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) { 
            // Indexing items throws if index is outside its range.
            val item = items[index]
            with(scope) {
                // Keying by product_id lets the reorderable state follow a product while it is
                // dragged. While dragging, isDragging tints the background light blue and fades
                // the row to 85% opacity.
                ReorderableItem(state = reorderableState, key = item.product_id) { isDragging ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (isDragging) Color(0xFFE8F3FF) else Color.White)
                            .alpha(if (isDragging) 0.85f else 1f)
                            .padding(start = 16.dp, top = 10.dp, end = 12.dp, bottom = 10.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Tapping the badge stores this row's index and fills the edit text with
                        // its 1-based position, so index 2 gives "3".
                        Surface(
                            modifier = Modifier.size(32.dp).clickable { editingIdxState.intValue = index; editTextState.value = (index + 1).toString() },
                            shape = CircleShape,
                            color = if (isDragging) PrimaryBlue else Color(0xFFF2F3F5),
                        ) {
                            // While dragging, the badge shows a white handle icon in place of the
                            // number.
                            if (isDragging) {
                                Icon(Icons.Default.DragHandle, "拖动中", tint = Color.White, modifier = Modifier.padding(6.dp))
                            } else {
                                Box(contentAlignment = Alignment.Center) {
                                    Text("${index + 1}", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = PrimaryBlue)
                                }
                            }
                        }

                        Spacer(modifier = Modifier.width(10.dp))

                        Column(modifier = Modifier.weight(1f)) {
                            Text(item.name, fontSize = 15.sp)
                            // A null big category name falls back to the fixed label, and the unit
                            // follows after a slash.
                            Text("${item.big_category_name ?: "其他"} / ${item.unit}", fontSize = 12.sp, color = Color(0xFF999999))
                        }

                        // At index 0 the up arrow is greyed and its click is disabled. Otherwise
                        // it calls onMove with the row above as target, e.g. (3, 2).
                        val upColor = if (index == 0) Color(0xFFDDDDDD) else Color(0xFF323233)
                        Icon(Icons.Default.KeyboardArrowUp, "上移", tint = upColor, modifier = Modifier.size(34.dp).clickable(enabled = index > 0) { onMove(index, index - 1) }.padding(6.dp))
                        // The down arrow is greyed and disabled when index equals list.size - 1.
                        // Otherwise onMove gets (index, index + 1).
                        val downColor = if (index == list.size - 1) Color(0xFFDDDDDD) else Color(0xFF323233)
                        Icon(Icons.Default.KeyboardArrowDown, "下移", tint = downColor, modifier = Modifier.size(34.dp).clickable(enabled = index < list.size - 1) { onMove(index, index + 1) }.padding(6.dp))

                        Spacer(modifier = Modifier.width(4.dp))

                        // A drag starts from a long press on this handle, which leaves plain taps
                        // on the badge and arrows to their own click handlers.
                        Icon(
                            Icons.Default.DragHandle, "长按拖动",
                            tint = Color(0xFF999999),
                            modifier = Modifier.size(24.dp).longPressDraggableHandle(),
                        )
                    }
                }
            }
            // The divider sits outside ReorderableItem, so it is drawn under the row but does not
            // move with the dragged content.
            HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFF2F2F2))
        
        }
}
