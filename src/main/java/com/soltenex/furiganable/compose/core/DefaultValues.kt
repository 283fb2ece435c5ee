/*
 * Fallback text color when neither argument nor style provides one.
 */
package com.soltenex.furiganable.compose.core

import androidx.compose.ui.graphics.Color

val DEFAULT_COLOR = Color.Black
