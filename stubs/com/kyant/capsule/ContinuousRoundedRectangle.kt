// Stand-in for capsule's ContinuousRoundedRectangle (served by no registry here): a rounded
// rectangle of the given corner size, handed on to Compose's RoundedCornerShape.
package com.kyant.capsule

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

fun ContinuousRoundedRectangle(size: Dp): Shape = RoundedCornerShape(size)
